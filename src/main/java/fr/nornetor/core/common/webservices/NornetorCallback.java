package fr.nornetor.core.common.webservices;

/**
 * Answer of an asynchronous backend call: exactly one of the two methods is called, on the main
 * thread.
 */
public interface NornetorCallback<T> {

    void onSuccess(T object);

    void onFailure(ClientFailure failure);
}

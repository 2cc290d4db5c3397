package fr.nornetor.core.bikestations;

import java.io.Serializable;

/**
 * A station the user marked as a favourite.
 */
public class UserBikeStation implements Serializable {

    public long id;

    public long idBikeStation;
}

package fr.nornetor.core.cyclability;

/**
 * What a cyclability rating is about: a street or an intersection.
 */
public enum CyclabilityKind {
    Street,
    Intersection
}

package jj.ultiamte.com.skill.genesis;

/**
 * How a boon's power leaves its wielder.
 */
public enum EmissionType { NONE, SELF }

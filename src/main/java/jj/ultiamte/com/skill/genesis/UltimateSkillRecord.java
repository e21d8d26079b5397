package jj.ultiamte.com.skill.genesis;

import java.util.Map;

import jj.ultiamte.com.skill.registry.SkillKeyword;

/**
 * A vessel: an ultimate skill grown from a Tensura skill (its origin), with its keyword profile.
 */
public record UltimateSkillRecord(String id, String origin, Map<SkillKeyword, Integer> keywordProfile) {}

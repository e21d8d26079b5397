package jj.ultiamte.com.skill.genesis;

import java.util.Map;

import jj.ultiamte.com.skill.registry.SkillKeyword;

/**
 * A vessel with the effects its keywords resolve to and the boon of its origin.
 */
public record EvaluationResult(UltimateSkillRecord record, Map<SkillKeyword, ThresholdEffect> resolvedEffects, Boon boon) {}

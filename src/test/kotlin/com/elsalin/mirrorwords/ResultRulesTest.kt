/*
 * Checks ResultRules without Android: rules() fills one instance with a rule index and answer
 * counts, and the tests read its verdicts and a rule's text.
 */
package com.elsalin.mirrorwords

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ResultRulesTest {
    private fun rules(rule: Int, errors: Int = 0, correct: Int = 0, wow: Int = 0, excellent: Int = 0,
                      average: Int = 0, snail: Int = 0) = ResultRules().apply {
        ruleIndex = rule; errorCount = errors; correctCount = correct; wowCount = wow
        excellentCount = excellent; averageCount = average; snailCount = snail
    }

    @Test
    fun goalsFailAtTheirErrorLimitAndJudgeQualityAtTenAnswers() {
        // Rule 0 fails at 4 errors and holds at 3; rule 8 fails at the first error.
        assertTrue(rules(0, errors = 4).failsRule())
        assertFalse(rules(0, errors = 3, correct = 7).failsRule())
        assertTrue(rules(8, errors = 1).failsRule())
        // Rule 3 wants 4 "Average+" answers: not judged before the 10th answer.
        assertFalse(rules(3, correct = 9, average = 3).failsRule())
        assertTrue(rules(3, correct = 10, average = 3).failsRule())
        assertFalse(rules(3, correct = 10, average = 2, wow = 2).failsRule())
        // Rule 14 fails on the first snail, before the round ends.
        assertTrue(rules(14, correct = 2, wow = 2, snail = 1).failsRule())
        // Rule 10 wants 2 "Wow" and 2 more "Excellent+": enough Excellent answers alone fail it.
        assertTrue(rules(10, correct = 10, excellent = 4).failsRule())
        // Describing a rule gives a bullet text.
        assertEquals("• Less than 4 errors", ResultRules().describeRule(0))
    }

    @Test
    fun roundCompletesAtExactlyTenAnswersAndSurvivalEndsAtFourErrors() {
        // A round is complete once errors and right answers together make 10: 2 + 7 is not, 2 + 8
        // is.
        assertFalse(rules(0, errors = 2, correct = 7).isComplete())
        assertTrue(rules(0, errors = 2, correct = 8).isComplete())
        // Survival's end is at exactly 4 errors, with 3 not enough.
        assertFalse(rules(0, errors = 3).hasFourErrors())
        assertTrue(rules(0, errors = 4).hasFourErrors())
    }
}

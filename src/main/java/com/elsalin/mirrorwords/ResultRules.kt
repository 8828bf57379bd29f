package com.elsalin.mirrorwords

/**
 * Counts the answers in a round and checks them against one of 16 rules picked by ruleIndex.
 */
class ResultRules {
    var correctCount = 0
    var errorCount = 0
    var goodCount = 0
    var wowCount = 0
    var excellentCount = 0
    var averageCount = 0
    var snailCount = 0
    var extraCount = 0
    var ruleIndex = 0
    private var totalAnswers = 10

    fun isComplete(): Boolean {
        // Compared with ==, so the round counts as complete only at exactly 10 answers.
        return (errorCount + correctCount) == totalAnswers
    }

    fun hasFourErrors(): Boolean {
        return errorCount == 4
    }

    // true when the rule at ruleIndex has been failed
    fun failsRule(): Boolean {
        // Error limits are compared with ==, so a rule fails the moment the count reaches its
        // limit; a count already past the limit reads as not failed. Quality targets apply only
        // once all 10 answers are in. Average+ sums average, excellent and wow; Excellent+ sums
        // excellent and wow. E.g. rule 3 with one of each at 10 answers sums to 3, which is under
        // 4, so the rule is failed. Rules 9 to 15 fail when either their Wow or their Excellent+
        // target is missed.
        val total = correctCount + errorCount
        return when (ruleIndex) {
            0 -> errorCount == 4
            1 -> errorCount == 3
            2 -> errorCount == 4 || (total == totalAnswers && (averageCount + excellentCount + wowCount) < 2)
            3 -> errorCount == 4 || (total == totalAnswers && (averageCount + excellentCount + wowCount) < 4)
            4 -> errorCount == 4 || (total == totalAnswers && (excellentCount + wowCount) < 1)
            5 -> errorCount == 4 || (total == totalAnswers && (excellentCount + wowCount) < 2)
            6 -> errorCount == 4 || (total == totalAnswers && (excellentCount + wowCount) < 3)
            7 -> errorCount == 2 || (total == totalAnswers && (excellentCount + wowCount) < 3)
            8 -> errorCount == 1 || (total == totalAnswers && (excellentCount + wowCount) < 3)
            9 -> errorCount == 4 || (total == totalAnswers && ((excellentCount + wowCount) < 2 || wowCount == 0))
            10 -> errorCount == 2 || (total == totalAnswers && (wowCount < 2 || (wowCount + excellentCount) < 4))
            11 -> errorCount == 4 || (total == totalAnswers && (wowCount < 3 || (wowCount + excellentCount) < 4))
            12 -> errorCount == 2 || (total == totalAnswers && (wowCount < 3 || (wowCount + excellentCount) < 4))
            13 -> errorCount == 1 || (total == totalAnswers && (wowCount < 3 || (wowCount + excellentCount) < 5))
            // Also fails on the first snail answer, before the round ends.
            14 -> errorCount == 1 || snailCount == 1 || (total == totalAnswers && (wowCount < 3 || (wowCount + excellentCount) < 5))
            15 -> errorCount == 1 || (total == totalAnswers && (wowCount < 5 || (wowCount + excellentCount) < 9))
            else -> false
        }
    }

    /**
     * Gives the bullet text for ruleIndex 0 to 15; any other index returns an empty string.
     */
    fun describeRule(ruleIndex: Int): String {
        var rule = ""
        when (ruleIndex) {
            0 -> // 1. Less than 4 errors
                rule = "• Less than 4 errors"
            1 -> // 2. Less than 3 errors
                rule = "• Less than 3 errors "
            2 -> // 3. At least 2 "Average+" answers
                rule = "• At least 2 \"Average+\" answers\n" +
                        "• Max 3 errors"
            3 -> // 4. At least 4 "Average+" answers
                rule = "• At least 4 \"Average+\" answers\n" +
                        "• Max 3 errors"
            4 -> // 5. At least 1 "Excellent+" answer
                rule = "• At least 1 \"Excellent+\" answer\n" + "• Max 3 errors"
            5 -> // 6. At least 2 "Excellent+" answers
                rule = "• At least 2 \"Excellent+\" answers\n" +
                        "• Max 3 errors"
            6 -> // 7. At least 3 "Excellent+"
                rule = "• At least 3 \"Excellent+\"\n" +
                        "• Max 3 errors"
            7 -> // 8. At least 3 "Excellent+"
                rule = "• At least 3 \"Excellent+\"\n" +
                        "• Max 1 error"
            8 -> // 9. At least 3 "Excellent+"
                rule = "• At least 3 \"Excellent+\"\n" +
                        "• No errors"
            9 -> // 10. At least 1 "Wow" and 1 "Excellent+"
                rule = "• At least 1 \"Wow\" and 1 \"Excellent+\"\n" +
                        "• Max 3 errors"
            10 -> // 11. At least 2 "Wow" and 2 "Excellent+"
                rule = "• At least 2 \"Wow\" and 2 \"Excellent+\"\n" +
                        "• Max 1 error"
            11 -> // 12. At least 3 "Wow" and 1 "Excellent+"
                rule = "• At least 3 \"Wow\" and 1 \"Excellent+\"\n" +
                        "• Max 3 errors"
            12 -> // 13. At least 3 "Wow" and 1 "Excellent+"
                rule = "• At least 3 \"Wow\" and 1 \"Excellent+\"\n" +
                        "• Max 1 error"
            13 -> // 14. At least 3 "Wow" and 2 "Excellent+"
                rule = "• At least 3 \"Wow\" and 2 \"Excellent+\"\n" +
                        "• No errors"
            14 -> // 15. At least 3 "Wow" and 2 "Excellent+"
                rule = "• At least 3 \"Wow\" and 2 \"Excellent+\"\n" +
                        "• No \"Snail\" answers, no errors"
            15 -> // 16. At least 5 "Wow", 4 "Excellent+"
                rule = "• At least 5 \"Wow\", 4 \"Excellent+\"\n" +
                        "• No errors"
        }
        return rule
    }


}

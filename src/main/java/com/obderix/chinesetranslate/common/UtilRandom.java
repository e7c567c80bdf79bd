/*
 * Picks random integers from an inclusive range, with overloads that reject one, two or three
 * excluded values by drawing again until the draw misses them all. The range (0, 0) is
 * short-circuited to 0 everywhere, even when 0 is excluded. Each draw goes through random, which
 * burns a clock-dependent number of Math.random values first.
 */
package com.obderix.chinesetranslate.common;

public class UtilRandom {
    /**
     * get number from start to end but different with exception
     *
     * @param startNumber inclusive
     * @param endNumber   inclusive
     */
    public static int getRandomIndex(int exceptionNumber, int startNumber, int endNumber) {
        int index = 0;
        if (startNumber == 0 && endNumber == 0) {
            return 0;
        }

        // Ends only if the range holds at least one value that is not excluded. For example, the
        // range 3..3 with exception 3 never terminates.
        do {
            index = random(startNumber, endNumber);
        } while (index == exceptionNumber);

        return index;
    }

    public static int getRandomIndex(int exceptionNumber1, int exceptionNumber2, int startNumber, int endNumber) {
        int index = 0;
        if (startNumber == 0 && endNumber == 0) {
            return 0;
        }

        do {
            index = random(startNumber, endNumber);
        } while (index == exceptionNumber1 || index == exceptionNumber2);

        return index;
    }

    public static int getRandomIndex(int exceptionNumber1, int exceptionNumber2, int exceptionNumber3, int startNumber, int endNumber) {
        int index = 0;
        if (startNumber == 0 && endNumber == 0) {
            return 0;
        }

        do {
            index = random(startNumber, endNumber);
        } while (index == exceptionNumber1 || index == exceptionNumber2 || index == exceptionNumber3);

        return index;
    }

    /**
     * get number from start to end.
     *
     * @param startNumber inclusive
     * @param endNumber   inclusive
     */
    public static int random(int startNumber, int endNumber) {
        int index = 0;
        if (startNumber == 0 && endNumber == 0) {
            return 0;
        }

        // Discards between 0 and 99 draws, depending on the current millisecond, before taking the
        // real one.
        for (int i = 0; i < System.currentTimeMillis() % 100; i++) {
            Math.random();
        }

        // Example: start 2, end 5 scales Math.random() to [2, 6), and truncation gives 2 to 5
        // inclusive. The clamps catch truncation toward zero in negative ranges: in -3..-1, a
        // value of -0.5 truncates to 0 and is clamped to -1.
        index = (int) (Math.random() * (endNumber - startNumber + 1) + startNumber);
        if (index > endNumber) {
            index = endNumber;
        }

        if (index < startNumber) {
            index = startNumber;
        }
        return index;
    }
}

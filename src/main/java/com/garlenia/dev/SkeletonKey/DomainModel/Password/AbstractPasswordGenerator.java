/*
 * Shared base for the generators: each subclass fills a byte array from a seeded generator and
 * passes it, with a chosen length, to one of the two builders here. generateUnreadable maps each
 * byte onto the full character set. generateReadable splits the password into runs of alternating
 * vowels and consonants, digits, or special characters, reading bytes from the end of the array
 * backward. Run types and lengths come from a java.util.Random that is reseeded for each run from
 * the array's last byte, so equal arrays give equal passwords. getGeneratorInfo and generate
 * return null here and are overridden by each subclass.
 */
package com.garlenia.dev.SkeletonKey.DomainModel.Password;

import java.util.Arrays;
import java.util.Random;

public class AbstractPasswordGenerator implements IPasswordGenerator {

    protected AbstractPasswordGenerator() {
    }

    public GeneratorInfo getGeneratorInfo() { return null;}


    public String generate(Specification specification, String key, int variation) {
        return null;
    }

    /**
     * Character i is charSet[randomData[i] mod set size]. With all four kinds enabled the set has
     * 75 characters, so byte 100 gives index 25, the first uppercase consonant B. randomData must
     * hold at least length entries.
     */
    protected String generateUnreadable(Specification specification, int length, byte[] randomData) {
        StringBuilder password = new StringBuilder(length);
        char[] charSet = specification.getCompleteCharSet();
        for (int i = 0; i < length; i++) {
            password.append(charSet[randomData[i] % charSet.length]);
        }

        return password.toString();
    }

    protected String generateReadable(Specification specification, int length, byte[] randomData) {
        char[] vowelsSet = specification.getVowelsCharSet();
        char[] consonantsSet = specification.getConsonantsCharSet();
        char[] digitsSet = specification.getDigitsCharSet();
        char[] specialSet = specification.getSpecialCharSet();

        //reserve the last byte of array for random use
        byte randomSwitch = randomData[randomData.length - 1];

        StringBuilder password = new StringBuilder(length);

        //build result pattern with SYYYYXXXXYYXYYX, where
        //S - one digit or one special char (if allowed)
        //Y - vowel (if allowed)
        //X - consonant (if allowed)
        //result is not readable, if just X is allowed

        int left = length;
        int partType = 0; //1-alphabet; 2-digit; 3-special
        int partLength = 0;
        while (left > 0) {
            // Seeding with randomSwitch + left makes each run's choices depend only on the data
            // and on how many characters remain.
            Random random = new Random(randomSwitch + left);

            if (specification.shouldUseDigits() || specification.shouldUseSpecial()) {

                int[] switcher = new int[4];
                // Each slot packs the part type in the low byte and a random weight above it;
                // after sorting, the largest value wins. The previous type gets weight 0, so it
                // repeats only when every other weight is also 0. Example: after type 2, weights 5
                // and 3 for types 1 and 3 give 0x501, 0x002 and 0x303, so type 1 wins.
                switcher[1] = 1 | ((left >= 2 && partType != 1) ? (random.nextInt(15) * 0x100) : 0);   //XYY
                switcher[2] = 2 | ((digitsSet.length != 0 && partType != 2) ? (random.nextInt(10) * 0x100) : 0);   //D
                switcher[3] = specialSet.length == 0 ? 0 : 3 | ((partType != 3) ? (random.nextInt(10) * 0x100) : 0);   //S, never chosen without special chars
                Arrays.sort(switcher);

                partType = switcher[switcher.length - 1] & 0xFF;
                switch (partType) {
                    case 1:
                        partLength = random.nextInt(3) + 2;
                        break;
                    case 2:
                        partLength = random.nextInt(3) + 1;
                        break;
                    case 3:
                        partLength = 1;
                        break;
                }

                // Alphabet runs are 2 to 4 characters, digit runs 1 to 3, and special runs 1. The
                // clamp stops a run from writing past the requested length.
                if (partLength > left) partLength = left;
            } else {
                // With no digits or specials the rest of the password is one alternating letter
                // run.
                partType = 1;
                partLength = left;
            }

            if (partType == 1) {
                // A run starts with a vowel or a consonant at random, then alternates.
                boolean useVowels = random.nextInt(2) == 0;
                while (partLength > 0) {
                    char[] set;
                    if (useVowels) {
                        set = vowelsSet;
                    } else {
                        set = consonantsSet;
                    }

                    char l = set[randomData[left - 1] % set.length];
                    password.append(l);

                    useVowels = !useVowels;
                    partLength--;
                    left--;
                }
            } else {
                char[] set;
                if (partType == 2) {
                    set = digitsSet;
                } else {
                    set = specialSet;
                }

                while (partLength > 0) {

                    char l = set[randomData[left - 1] % set.length];
                    password.append(l);

                    partLength--;
                    left--;
                }
            }
        }

        return password.toString();
    }

}

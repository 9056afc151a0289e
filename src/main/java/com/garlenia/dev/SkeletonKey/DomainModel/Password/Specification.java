/*
 * Holds one password recipe: generator code, length bounds, which character kinds to use, and
 * whether to build a readable password. Generators read the character sets built here and index
 * them by byte value, so both the set order and the flags decide every character produced.
 * validate reports the first failed rule as a status, isValid checks only the character-kind
 * rules, and equals and hashCode compare every setting.
 */
package com.garlenia.dev.SkeletonKey.DomainModel.Password;

import java.util.Objects;

public class Specification {

    /**
     * These bounds are enforced only by validate; the constructor accepts any values.
     */
    public static final int MAX_LENGTH = 15;
    public static final int MIN_LENGTH = 4;

    /**
     * Append order below fixes each character's index, so reordering these strings changes every
     * password the generators derive.
     */
    private final String ALPHA_VOWELS = "aeiou";
    private final String ALPHA_CONSONANTS = "bcdfghjklmnprstvwxyz";
    private final String DIGITS = "0123456789";
    private final String SPECIAL = "~!@#$%^&*()-_=+";

    private String generatorCode;
    private int minLength;
    private int maxLength;
    private boolean useUpperAlpha;
    private boolean useLowerAlpha;
    private boolean useDigits;
    private boolean useSpecial;
    private boolean makeReadable;

    /**
     * Leaves every field at its default, including a null generator code.
     */
    Specification() {
    }

    public Specification(String generatorCode, int minLength, int maxLength, boolean useUpperAlpha, boolean useLowerAlpha, boolean useDigits, boolean useSpecial, boolean makeReadable) {
        this.generatorCode = generatorCode;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.useUpperAlpha = useUpperAlpha;
        this.useLowerAlpha = useLowerAlpha;
        this.useDigits = useDigits;
        this.useSpecial = useSpecial;
        this.makeReadable = makeReadable;
    }

    public boolean shouldUseUpperAlpha() {
        return useUpperAlpha;
    }

    public boolean shouldUseLowerAlpha() {
        return useLowerAlpha;
    }

    public boolean shouldUseDigits() {
        return useDigits;
    }

    public boolean shouldUseSpecial() {
        return useSpecial;
    }

    public boolean shouldMakeReadable() {
        return makeReadable;
    }

    public String getGeneratorCode() {
        return generatorCode;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Checks run in order and the first failure is returned; for example, min 5 with max 4 gives
     * InvalidLength. generatorCode must be non-null because isEmpty is called on it.
     */
    public SpecificationValidationStatus validate() {

        if (generatorCode.isEmpty()) return SpecificationValidationStatus.EmptyGenerator;
        if (minLength > maxLength || minLength < MIN_LENGTH || maxLength > MAX_LENGTH) return SpecificationValidationStatus.InvalidLength;

        if (!(useDigits || useSpecial || useLowerAlpha || useUpperAlpha)) return SpecificationValidationStatus.EmptyCharset;

        // Readable mode needs letters because its alphabet runs draw only from the vowel and
        // consonant sets.
        if (makeReadable && !(useLowerAlpha || useUpperAlpha)) return SpecificationValidationStatus.InvalidCharset;

        return SpecificationValidationStatus.Valid;
    }

    /**
     * Order is lower consonants, lower vowels, upper consonants, upper vowels, digits, then
     * specials; with every flag set that is 20 + 5 + 20 + 5 + 10 + 15 = 75 characters.
     */
    public char[] getCompleteCharSet() {
        StringBuilder result = new StringBuilder();

        if (useLowerAlpha) {
            result.append(ALPHA_CONSONANTS);
            result.append(ALPHA_VOWELS);
        }

        if (useUpperAlpha) {
            result.append(ALPHA_CONSONANTS.toUpperCase());
            result.append(ALPHA_VOWELS.toUpperCase());
        }

        if (useDigits) {
            result.append(DIGITS);
        }

        if (useSpecial) {
            result.append(SPECIAL);
        }

        return result.toString().toCharArray();
    }

    /**
     * 20 characters per enabled case, so 0, 20 or 40.
     */
    public char[] getConsonantsCharSet() {
        StringBuilder result = new StringBuilder();

        if (useLowerAlpha) {
            result.append(ALPHA_CONSONANTS);
        }

        if (useUpperAlpha) {
            result.append(ALPHA_CONSONANTS.toUpperCase());
        }

        return result.toString().toCharArray();
    }

    /**
     * 5 characters per enabled case, so 0, 5 or 10.
     */
    public char[] getVowelsCharSet() {
        StringBuilder result = new StringBuilder();

        if (useLowerAlpha) {
            result.append(ALPHA_VOWELS);
        }

        if (useUpperAlpha) {
            result.append(ALPHA_VOWELS.toUpperCase());
        }

        return result.toString().toCharArray();
    }

    public char[] getDigitsCharSet() {
        StringBuilder result = new StringBuilder();

        if (useDigits) {
            result.append(DIGITS);
        }

        return result.toString().toCharArray();
    }

    public char[] getSpecialCharSet() {
        StringBuilder result = new StringBuilder();

        if (useSpecial) {
            result.append(SPECIAL);
        }

        return result.toString().toCharArray();
    }

    /**
     * Digits then specials; upper-casing SPECIAL leaves it unchanged since it holds no letters.
     */
    public char[] getNonLettersCharSet() {
        StringBuilder result = new StringBuilder();

        if (useDigits) {
            result.append(DIGITS);
        }

        if (useSpecial) {
            result.append(SPECIAL.toUpperCase());
        }

        return result.toString().toCharArray();
    }

    /**
     * Equal when every setting is, so that an edit that keeps them makes no new password.
     */
    @Override
    public boolean equals(Object other) {
        // instanceof also returns false for null.
        if (!(other instanceof Specification)) return false;
        Specification that = (Specification) other;
        return generatorCode.equals(that.generatorCode) && minLength == that.minLength && maxLength == that.maxLength
                && useUpperAlpha == that.useUpperAlpha && useLowerAlpha == that.useLowerAlpha && useDigits == that.useDigits
                && useSpecial == that.useSpecial && makeReadable == that.makeReadable;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, keeping equal specifications in the same hash
        // bucket.
        return Objects.hash(generatorCode, minLength, maxLength, useUpperAlpha, useLowerAlpha, useDigits, useSpecial, makeReadable);
    }

    /**
     * Same character-kind rules as validate, but without the generator-code and length checks.
     */
    public boolean isValid() {

        if (!(useLowerAlpha || useUpperAlpha || useDigits || useSpecial)) return false;
        if (makeReadable && !(useLowerAlpha || useUpperAlpha)) return false;
        return true;
    }

}

/*
 * Derives a password deterministically from key and variation using java.util.Random. The seed is
 * the sum of the key's bytes times (variation mod 100000 + 1). maxLength + 1 bytes are drawn and
 * passed through Utils.normalizeByteArray. The last byte chooses the length, and the shared
 * builder turns the bytes into characters.
 */
package com.garlenia.dev.SkeletonKey.DomainModel.Password;

import com.garlenia.dev.SkeletonKey.Common.Utils;

import java.util.Random;

public class SimpleRandom1PasswordGenerator extends AbstractPasswordGenerator {

    public GeneratorInfo getGeneratorInfo() {
        return new GeneratorInfo("SimpleRandom1", "SimpleRandom", "1", false);
    }

    public String generate(Specification specification, String key, int variation) {
        //seeding the prng with unique encoded key
        long seed = 0;
        for (byte b: key.getBytes()) seed += b;
        // Example: key "ab" sums to 195; variation 2 gives seed 585, while variations 0 and 100000
        // give the same seed.
        seed *= variation % 100000 + 1;
        Random random = new Random(seed);

        //create array of random bytes
        byte[] r = new byte[specification.getMaxLength() + 1];
        random.nextBytes(r);
        r = Utils.normalizeByteArray(r);

        // Example: min 6, max 9 and last byte 7 give 6 + 7 mod 3 = 7 characters.
        int length = specification.getMinLength();
        if (specification.getMaxLength() > specification.getMinLength())
            length += (r[r.length - 1] % (specification.getMaxLength() - specification.getMinLength()));

        String result;
        if (!specification.shouldMakeReadable()) {
            result = generateUnreadable(specification, length, r);
        } else {
            result = generateReadable(specification, length, r);
        }

        return result;
    }

}

/*
 * Derives a password deterministically from key and variation using RngPack's RanMT. The seed is
 * the sum of the key's bytes times (variation mod Integer.MAX_VALUE + 1), so unlike the other
 * generators, variations 0 and 100000 differ here. maxLength + 1 bytes are drawn, the last one
 * chooses the length, and the shared builder produces the characters.
 */
package com.garlenia.dev.SkeletonKey.DomainModel.Password;

import edu.cornell.lassp.houle.RngPack.RanMT;

public class Twister1PasswordGenerator extends AbstractPasswordGenerator {

    public GeneratorInfo getGeneratorInfo() {
        return new GeneratorInfo("Twister1", "Twister", "1", false);
    }

    public String generate(Specification specification, String key, int variation) {
        //seeding the prng with unique encoded key
        long seed = 0;
        for (byte b: key.getBytes()) seed += b;
        // The multiplier is at most Integer.MAX_VALUE, and the product is computed in long.
        seed *= variation % Integer.MAX_VALUE + 1;
        RanMT random = new RanMT(seed);

        //create array of random bytes
        byte[] r = new byte[specification.getMaxLength() + 1];
        for (int i = 0; i < r.length; i++) {
            r[i] = (byte) random.choose(0, 0x7F);
        }

        // Example: min 4, max 15 and last byte 30 give 4 + 30 mod 11 = 12 characters.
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

/*
 * Derives a password deterministically from key and variation using RngPack's Ranlux. The seed is
 * the sum of the key's bytes times (variation mod 100000 + 1). maxLength + 1 bytes are drawn, the
 * last one chooses the length, and all of them go to the shared readable or unreadable builder.
 */
package com.garlenia.dev.SkeletonKey.DomainModel.Password;

import edu.cornell.lassp.houle.RngPack.Ranlux;

public class Ranlux1PasswordGenerator extends AbstractPasswordGenerator {

    public GeneratorInfo getGeneratorInfo() {
        return new GeneratorInfo("Ranlux1", "Ranlux", "1", false);
    }

    public String generate(Specification specification, String key, int variation) {
        //seeding the prng with unique encoded key
        long seed = 0;
        for (byte b: key.getBytes()) seed += b;
        // Example: key "ab" sums 97 + 98 = 195; variation 2 gives seed 585. Variations 0 and
        // 100000 yield the same seed.
        seed *= variation % 100000 + 1;

        Ranlux random = new Ranlux(4, seed);

        //create array of random bytes
        byte[] r = new byte[specification.getMaxLength() + 1];
        for (int i = 0; i < r.length; i++) {
            // raw() scaled by 127 and rounded keeps each byte within 0 to 127.
            r[i] = (byte)Math.round(random.raw() * 0x7F);
        }

        // Length is min + lastByte mod (max - min), so it stays below max unless min equals max.
        // Example: min 8, max 12, last byte 90 gives 8 + 2 = 10.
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

/*
 * Exercises the three generator codes directly through GeneratorManager. Generation must be
 * deterministic, must stay within the length range and character set of every valid specification,
 * and must change with the variation or the key. An unknown code must be refused. There is no
 * RunWith, so these run on the plain JUnit runner.
 */
package com.garlenia.dev.SkeletonKey.DomainModel;

import static org.junit.Assert.*;

import com.garlenia.dev.SkeletonKey.Common.Utils;
import com.garlenia.dev.SkeletonKey.DomainModel.Password.GeneratorManager;
import com.garlenia.dev.SkeletonKey.DomainModel.Password.Specification;
import com.garlenia.dev.SkeletonKey.DomainModel.Password.UnknownPasswordGeneratorException;

import org.junit.Test;

public class GeneratorsTest {
	private static final String[] GENERATORS = {"Twister1", "Ranlux1", "SimpleRandom1"};
	private final GeneratorManager manager = new GeneratorManager();

	private static Specification specification(String code, int min, int max, int flags) {
		// Bits 1, 2, 4, 8 and 16 of flags set the five boolean arguments in order, so flags 0 to
		// 31 cover every combination; for example 15 sets the first four and 31 sets all five.
		return new Specification(code, min, max, (flags & 1) != 0, (flags & 2) != 0, (flags & 4) != 0, (flags & 8) != 0, (flags & 16) != 0);
	}

	private static void assertWithin(Specification specification, String password) {
		assertTrue(password, password.length() >= specification.getMinLength() && password.length() <= specification.getMaxLength());
		String allowed = new String(specification.getCompleteCharSet());
		// Every character must come from the specification's complete character set.
		for (char c : password.toCharArray()) assertTrue(password, allowed.indexOf(c) >= 0);
	}

	@Test
	public void everyGeneratorMakesTheSamePasswordForTheSameInputWithinEveryValidSpecification() throws Throwable {
		for (String code : GENERATORS) {
			for (int flags = 0; flags < 32; flags++) {
				for (int min = 4; min <= 15; min++) {
					for (int max = min; max <= 15; max++) {
						Specification specification = specification(code, min, max, flags);
						// Combinations that isValid rejects are skipped rather than generated.
						if (!specification.isValid()) continue;
						// Each combination gets its own key, hashed from code, flags and lengths,
						// so the loops feed many distinct inputs.
						String key = Utils.getSHA512Hash(code + flags + min + max);
						String password = manager.generate(specification, key, 1);
						assertEquals(password, manager.generate(specification, key, 1));
						assertWithin(specification, password);
					}
				}
			}
		}
	}

	@Test
	public void anotherVariationOrKeyGivesAnotherPassword() throws Throwable {
		for (String code : GENERATORS) {
			for (int readable = 0; readable <= 16; readable += 16) {
				// Lengths 12 to 15 with the first four flags set, once without and once with the
				// fifth.
				Specification specification = specification(code, 12, 15, 15 | readable);
				String key = Utils.getSHA512Hash("key");
				String password = manager.generate(specification, key, 1);
				assertNotEquals(code, password, manager.generate(specification, key, 2));
				assertNotEquals(code, password, manager.generate(specification, Utils.getSHA512Hash("other key"), 1));
			}
		}
	}

	@Test(expected = UnknownPasswordGeneratorException.class)
	public void anUnknownGeneratorCodeIsRefused() throws Throwable {
		manager.generate(specification("Nonesuch", 6, 8, 2), "key", 1);
	}

	@Test
	public void readablePasswordsWithDigitsAndNoSpecialCharactersNeverFail() throws Throwable {
		Specification specification = new Specification("SimpleRandom1", 4, 15, false, true, true, false, true);
		// Two thousand different keys, each with its own variation k, must all give passwords
		// within the length range and character set.
		for (int k = 0; k < 2000; k++) {
			assertWithin(specification, manager.generate(specification, Utils.getSHA512Hash("key" + k), k));
		}
	}
}

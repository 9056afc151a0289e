/*
 * Keeps the generators in a table keyed by GeneratorInfo code. The constructor registers the three
 * built-in ones, and generate looks up the specification's generator code and delegates to the
 * matching generator with the same key and variation.
 */
package com.garlenia.dev.SkeletonKey.DomainModel.Password;

import java.util.Dictionary;
import java.util.Hashtable;

public class GeneratorManager {

    private Dictionary<String, IPasswordGenerator> generators = new Hashtable<String, IPasswordGenerator>();

	public GeneratorManager() {

        addGenerator(new SimpleRandom1PasswordGenerator());
        addGenerator(new Ranlux1PasswordGenerator());
        addGenerator(new Twister1PasswordGenerator());
	}

    private void addGenerator(IPasswordGenerator generator) {
        // A duplicate code keeps the first generator and only prints a notice.
        if (generators.get(generator.getGeneratorInfo().getCode()) != null) {
            System.out.println(String.format("Generator %s already added!", generator.getGeneratorInfo().getCode()));
            return;
        }
        generators.put(generator.getGeneratorInfo().getCode(), generator);
    }
	
	/**
	 * A null generator code makes Hashtable.get throw NullPointerException; an unregistered code
	 * throws the checked exception below.
	 */
	public String generate(Specification specification, String key, int variation) throws UnknownPasswordGeneratorException {
        IPasswordGenerator generator = generators.get(specification.getGeneratorCode());
        if (generator == null)
            throw new UnknownPasswordGeneratorException(specification);

        return generator.generate(specification, key, variation);
	}
}

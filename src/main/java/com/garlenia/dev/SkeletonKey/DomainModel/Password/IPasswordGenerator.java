/*
 * Contract each generator meets: describe itself and derive a password from specification, key and
 * variation.
 */
package com.garlenia.dev.SkeletonKey.DomainModel.Password;

public interface  IPasswordGenerator {

    GeneratorInfo getGeneratorInfo();
    String generate(Specification specification, String key, int variation);

}

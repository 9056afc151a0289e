/*
 * Checked exception carrying the Specification whose generator code had no registered generator.
 */
package com.garlenia.dev.SkeletonKey.DomainModel.Password;

public class UnknownPasswordGeneratorException extends Throwable {

    public Specification Specification;

    public UnknownPasswordGeneratorException(Specification specification) {
        this.Specification = specification;
    }
}

/*
 * Results of Specification.validate; Valid only when no check fails.
 */
package com.garlenia.dev.SkeletonKey.DomainModel.Password;

public enum SpecificationValidationStatus {
    Valid,
    EmptyCharset,
    InvalidCharset,
    InvalidLength,
    EmptyGenerator
}

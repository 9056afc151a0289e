/*
 * Outcome codes for success, missing previous settings, missing key or an unknown generator.
 */
package com.garlenia.dev.SkeletonKey.DomainModel;

public enum CredentialsRetrievingStatus {
    Success,
    EmptySettings,
    SkeletonKeyNotSet,
    InvalidGenerator
}

/*
 * Adds no members to AbstractTrackingDataResult; it only gives a distinct type.
 */
package com.norrato.android.myfuelup.model;

public class SubmitTrackingDataResult extends AbstractTrackingDataResult {
}

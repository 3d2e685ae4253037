/*
 * Five states: UNINITED, CREATED, CHANGED, DESTROYED and RECREATED.
 */
package com.synodex.xrlive.data;

public enum SurfaceStatus {
    UNINITED, CREATED, CHANGED, DESTROYED, RECREATED
}

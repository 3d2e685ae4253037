/*
 * Empty parameter holder with no fields or methods.
 */
package com.synodex.xrlive.data;

public class PublishParam {
}

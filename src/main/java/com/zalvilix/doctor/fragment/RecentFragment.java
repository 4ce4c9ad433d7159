/*
 * Declares an empty class with no fields or methods.
 */
package com.zalvilix.doctor.fragment;

public class RecentFragment{
}

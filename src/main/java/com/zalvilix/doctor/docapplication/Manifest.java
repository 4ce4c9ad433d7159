package com.zalvilix.doctor.docapplication;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String RECEIVE_MSG="com.zalvilix.doctor.docapplication.permission.RECEIVE_MSG";
  }
}

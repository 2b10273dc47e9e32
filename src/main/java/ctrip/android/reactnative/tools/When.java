/*
 * The four outcomes a qualifier can have for a value, used by Nullable and the validator
 * interface.
 */
package ctrip.android.reactnative.tools;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.foundation.util.EncodeUtil;

/**
 * @see TypeQualifier
 */
public enum When {
  ALWAYS,
  UNKNOWN,
  MAYBE,
  NEVER;

  When() {
    if (EncodeUtil.classVerify) {
      System.out.println(ClassLoadVerifyPatch.class);
    }
  }
}

/*
 * Two integer codes for access levels: authentication only, and full access.
 */
package hr.fer.biomed.flexyNET;

public class AccessTypeConst {
     public static final int ACCESS_TYPE_JUST_AUTENIFICATION  = 1;
     public static final int ACCESS_TYPE_FULL_ACCESS = 2;
}

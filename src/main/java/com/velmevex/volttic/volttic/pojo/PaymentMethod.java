/*
 * A payment choice's label and icon resource id. Both are set at construction but stay public, so
 * they can still be changed.
 */
package com.velmevex.volttic.volttic.pojo;

public class PaymentMethod {
    public String methodName;
    public int methodIconId;

    public PaymentMethod(String methodName, int methodIconId) {
        this.methodName = methodName;
        this.methodIconId = methodIconId;
    }
}

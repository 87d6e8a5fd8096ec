/*
 * Stand-in for the Getui push SDK (com.igexin.sdk, not served): the result of a command. The
 * stand-in sends no commands, so none is ever delivered.
 */
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {

    @Override
    public String toString() {
        return "GTCmdMessage{}";
    }
}

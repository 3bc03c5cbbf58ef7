/*
 * Stand-in for the watch SDK's PhoneState: a call state (or a quick reply, or a command) passed
 * between the phone and the stand-in watch, with the number and name it concerns.
 */
package com.solvodor.iwds.datatransactor.elf;

import java.io.Serializable;

public class PhoneState implements Serializable {

    public int state;
    public String number;
    public String name;

    @Override
    public String toString() {
        return "PhoneState[state=" + state + ", number=" + number + ", name=" + name + "]";
    }
}

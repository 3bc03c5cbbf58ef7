/*
 * Stand-in for an internal marker interface of the Baidu location SDK (not served by any
 * registry), implemented by its parts StepDetector and ServerClock; they call nothing on it.
 */
package com.baidu.location;

interface x {
}

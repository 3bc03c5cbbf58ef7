/*
 * Empty class with no members; it holds no state or behavior.
 */
package com.solvodor.watchmanager.file;

public class FileOperationHub {
}

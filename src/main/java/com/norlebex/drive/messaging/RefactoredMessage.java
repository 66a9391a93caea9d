/*
 * Holds a string value with an int cursor position and length.
 */
package com.norlebex.drive.messaging;

public class RefactoredMessage {
    
    public String value;
    public int cursorPosition;
    public int length;
}

/*
 * Checked exception with no message; only code in this package can call its constructor.
 */
package com.teamcenter.translationservice.util;

public class BomFileMalformedException extends Exception
{
    BomFileMalformedException()
    {}
}

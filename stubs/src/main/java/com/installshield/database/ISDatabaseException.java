package com.installshield.database;

/**
 * Stand-in for the wizard engine's failure of the installer database.
 */
public class ISDatabaseException extends RuntimeException
{
}

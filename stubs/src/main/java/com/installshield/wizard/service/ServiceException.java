package com.installshield.wizard.service;

/**
 * Stand-in for the wizard engine's failure of a service.
 */
public class ServiceException extends Exception
{
}

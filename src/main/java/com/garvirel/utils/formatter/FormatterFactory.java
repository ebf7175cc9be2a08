package com.garvirel.utils.formatter;

/**
 * The "formatter" bean that ComponentFactoryImpl.getFormatter hands out; the beans call no member of it.
 */
public class FormatterFactory {
}

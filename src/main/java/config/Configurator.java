package config;

import util.writer.ObjectEncoder;

/**
 * Takes the encoders of an encoder builder: registerEncoder maps a class to the ObjectEncoder that
 * writes its objects, and returns the configurator for further calls.
 */
public interface Configurator<T> {
    Configurator<T> registerEncoder(Class cls, ObjectEncoder objectEncoder);
}

/*
 * Declares an empty configuration type with no fields or behaviour.
 */
package config

class SessionConfig

/*
 * Empty options type with no fields or behaviour.
 */
package storage

class StorageOptions

package app.content

/**
 * Marker interface for service params.
 */
interface ParamsBase

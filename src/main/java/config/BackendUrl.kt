package config

/**
 * The backend's base URL. The JVM system property `backend.url` replaces the default (runs and
 * tests point it at the local stand-in).
 */
object BackendUrl {

    const val BASE_URL = "https://backend.example/"

    /** The base URL with the given trailing character cut, e.g. '/'. */
    @JvmStatic
    fun baseUrl(trailing: Char): String = System.getProperty("backend.url", BASE_URL).trimEnd(trailing)
}

package com.brivitia.erpmobile29

object AppConfig {

    /**
     * Selects the base URLs for the whole app. Only PROD's API URL turns on production mode in
     * BaseApplication.
     */
    val environmentConfig: ApiConfig = ApiConfig.PROD

    /**
     * Local override of the server (e.g. the stand-in ERP server on this machine): the JVM system
     * property "erp.baseUrlApi", e.g. http://127.0.0.1:18089/Erp_Local/ErpAPI/ (must end in "/").
     * Unset, the app uses environmentConfig's own URLs.
     */
    const val BASE_URL_API_PROPERTY = "erp.baseUrlApi"

    val baseUrlApi: String
        get() = System.getProperty(BASE_URL_API_PROPERTY) ?: environmentConfig.baseUrlApi

    val baseUrl: String
        get() = System.getProperty(BASE_URL_API_PROPERTY)?.substringBeforeLast("/ErpAPI/") ?: environmentConfig.baseUrl

    const val PREFIX_QR_PAID_REFERENCE3 = "XCLM"

    const val BASE_PREFERENCES_NAME = "BRIVITIA_POS_MOBILE"

    const val BASE_IMAGE_HEIGHT = 600

    const val BASE_IMAGE_WIDTH = 600

    const val BASE_API_TIMEOUT = 5000

    enum class ApiConfig(
        val baseUrl: String,
        val baseUrlApi: String,
        val environment: String
    ) {

        DEV("http://203.0.113.10/Erp_Dev",
            "http://203.0.113.10/Erp_Dev/ErpAPI/",
            "DEV"
        ),

        QA("http://203.0.113.11:90/Erp_Qa",
            "http://203.0.113.11:90/Erp_Qa/ErpAPI/",
            "QA"
        ),

        PROD("https://erp-host.example/Erp_29",
            "https://erp-host.example/Erp_29/ErpAPI/",
            "PROD"
        ),

        Alpha("https://erp-host.example/Erp_Alpha_29",
            "https://erp-host.example/Erp_Alpha_29/ErpAPI/",
            "ALPHA"
        ),
        ;
    }

}

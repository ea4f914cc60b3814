package brivitia.register

private const val REQ_REQUEST_UQ = 0
private const val TAG_PROJECT_ACTIVE = "TAG_PROJECT_ACTIVE"

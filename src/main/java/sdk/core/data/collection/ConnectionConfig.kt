package sdk.core.data.collection

/** Cell settings: the regex that finds the NR state in the service-state text. */
class ConnectionConfig(val nrStateRegex: String = "(?<=nrState=)(.*?)(?=\\W)")

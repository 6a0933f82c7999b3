package yo.radar.foreca.model

/** The tile times the radar service offers, formatted as ForecaWebClient.ISO_FORMAT. */
class CapabilitiesData(val times: List<String>)

// Stand-in for the platform server (stubserver): where a caller is, looked up from its IP address in
// the stand-in's own small table, and the player region a country belongs to.
package stubserver;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Set;

public final class Geo {
    /** Callers on this machine or its local network are where the stand-in stands. */
    static final String LOCAL_COUNTRY = "KR";
    static final String LOCAL_ISO_CITY = "KR-11";
    static final String LOCAL_CITY = "Seoul";

    private static final Set<String> AMERICA = Set.of("US", "CA", "MX", "BR", "AR", "CL", "CO", "PE");
    private static final Set<String> EUROPE = Set.of("GB", "DE", "FR", "IT", "ES", "NL", "BE", "SE", "NO",
            "DK", "FI", "PL", "PT", "AT", "CH", "IE", "CZ", "GR", "HU", "RO", "TR", "RU", "UA");

    public final String clientIp;
    /** ISO country code, empty when the address is not in the table. */
    public final String country;
    public final String isoCity;
    public final String cityName;
    public final String countryName;

    private Geo(String clientIp, String country, String isoCity, String cityName) {
        this.clientIp = clientIp;
        this.country = country;
        this.isoCity = isoCity;
        this.cityName = cityName;
        this.countryName = country.isEmpty() ? "" : new Locale("", country).getDisplayCountry(Locale.ENGLISH);
    }

    public static Geo of(String ip) {
        try {
            InetAddress address = InetAddress.getByName(ip);
            if (address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress()) {
                return new Geo(ip, LOCAL_COUNTRY, LOCAL_ISO_CITY, LOCAL_CITY);
            }
        } catch (UnknownHostException ignored) {
            // not an address
        }
        return new Geo(ip, "", "", "");
    }

    /** The game region of a player who joined from this country. */
    public static String region(String country) {
        String c = country == null ? "" : country.toUpperCase(Locale.ENGLISH);
        switch (c) {
            case "KR": return "KOREA";
            case "JP": return "JAPAN";
            case "CN": return "CHINA";
            default:
                if (AMERICA.contains(c)) return "AMERICA";
                if (EUROPE.contains(c)) return "EUROPE";
                return "ASIA";
        }
    }
}

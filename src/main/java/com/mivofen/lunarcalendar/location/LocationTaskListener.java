/*
 * Callback contract for a location lookup: it reports either a failure message or the address that
 * was found.
 */
package com.mivofen.lunarcalendar.location;

public interface LocationTaskListener {
    
    public void onFailed(String message);

    public void onAddressFound(String address);
    
    public void onAddressFound(String street,String cityId, String countryId,String countryCode);
    
}

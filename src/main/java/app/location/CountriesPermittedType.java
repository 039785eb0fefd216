package app.location;

import com.google.gson.reflect.TypeToken;
import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.location.data.CountriesPermitted;

/**
 * Class needed since strong type needed for Gson deserialization
 */
public class CountriesPermittedType extends TypeToken<CountriesPermitted> {
  /**
   * The argument is ignored; the subclass itself carries the CountriesPermitted type for Gson.
   */
  @SuppressWarnings("unused")
  public CountriesPermittedType(LocationChecker checker) {}
}

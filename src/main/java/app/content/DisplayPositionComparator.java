/*
 * Sorts offers by ascending display_position from their offer data, comparing the longs directly
 * rather than subtracting.
 */
package app.content;

import app.vending.Offer;

import java.util.Comparator;

public final class DisplayPositionComparator implements Comparator<Offer>
{
  @Override
  public int compare(Offer offerLeft, Offer offerRight)
  {
    long n1 = offerLeft.offerDetails.offerData.display_position;
    long n2 = offerRight.offerDetails.offerData.display_position;
    return n1 < n2 ? -1 : n1 == n2 ? 0 : 1;
  }
}

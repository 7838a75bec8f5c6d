/*
 * Callback through which an implementer receives a new list of MapChargingStationListItem objects.
 */
package com.velmevex.volttic.volttic;

import com.velmevex.volttic.volttic.pojo.MapChargingStationListItem;

import java.util.List;

public interface OtherActivityClass {
    void updateData(List<MapChargingStationListItem> chargingStationListItemList);
}

// Stand-in for an item of the ad and cross-promotion service's SDK, which no registry serves.
package com.kovacnicaCmsLibrary.data.model;

public class CmsItem {
}

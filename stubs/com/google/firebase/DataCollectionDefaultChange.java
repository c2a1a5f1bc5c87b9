// Stand-in for the Firebase app's event type "data collection setting changed"; only subscribed to by type.
package com.google.firebase;

public class DataCollectionDefaultChange {
}

/*
 * Describes the LocationTaskServiceOptions record with four property descriptors and gives indexed
 * get and set access to them. Each descriptor carries a property name, a Field annotation, a value
 * type and an index. The get and set switches use that same index to pick the matching accessor on
 * the record, so an index in the static block must stay in step with its switch case. An unknown
 * index is reported through IndexErrors.unknownIndex.
 */
package unnamed;

import expo.modules.kotlin.records.Field;
import expo.modules.location.records.LocationTaskServiceOptions;

public final class LocationTaskServiceOptionsProperties implements PropertyAccessor {

    /**
     * Built once in the static initializer and shared by every use of this class.
     */
    public static final RecordDescriptor definition;

    static {
        // One accessor instance is shared by all four descriptors, and it is the object whose get
        // and set methods are called by index.
        LocationTaskServiceOptionsProperties accessor = new LocationTaskServiceOptionsProperties();
        PropertyDescriptor[] properties = new PropertyDescriptor[4];
        AnnotationDescriptor[] classAnnotations = new AnnotationDescriptor[1];
        // The class-level marker annotation, built with the same empty arguments and settings as
        // each property's Field annotation.
        classAnnotations[0] = new AnnotationDescriptor(RecordMarker.class, EmptyArguments.INSTANCE, 5, false);
        AnnotationDescriptor[] titleAnnotations = new AnnotationDescriptor[1];
        titleAnnotations[0] = new AnnotationDescriptor(Field.class, EmptyArguments.INSTANCE, 5, false);
        // The integer argument is the index that the get and set switches use: 0 for title, 1 for
        // body, 2 for killServiceOnDestroy and 3 for color.
        properties[0] = new PropertyDescriptor("notificationTitle", titleAnnotations, ValueTypes.STRING, 0, accessor);
        AnnotationDescriptor[] bodyAnnotations = new AnnotationDescriptor[1];
        bodyAnnotations[0] = new AnnotationDescriptor(Field.class, EmptyArguments.INSTANCE, 5, false);
        properties[1] = new PropertyDescriptor("notificationBody", bodyAnnotations, ValueTypes.STRING, 1, accessor);
        AnnotationDescriptor[] killAnnotations = new AnnotationDescriptor[1];
        killAnnotations[0] = new AnnotationDescriptor(Field.class, EmptyArguments.INSTANCE, 5, false);
        properties[2] = new PropertyDescriptor("killServiceOnDestroy", killAnnotations, ValueTypes.BOOLEAN, 2, accessor);
        AnnotationDescriptor[] colorAnnotations = new AnnotationDescriptor[1];
        colorAnnotations[0] = new AnnotationDescriptor(Field.class, EmptyArguments.INSTANCE, 5, false);
        properties[3] = new PropertyDescriptor("notificationColor", colorAnnotations, ValueTypes.STRING, 3, accessor);
        ConstructorDescriptor[] constructors = new ConstructorDescriptor[1];
        constructors[0] = new ConstructorDescriptor();
        definition = new RecordDescriptor(LocationTaskServiceOptions.class, classAnnotations, properties, constructors);
    }

    /**
     * target is cast without a check, so passing an object that is not a
     * LocationTaskServiceOptions throws ClassCastException; index 2 yields a Boolean value.
     */
    @Override
    public Object __pika$PropertyGet(Object target, int index) {
        switch(index) {
            case 0: {
                return ((LocationTaskServiceOptions)target).getNotificationTitle();
            }
            case 1: {
                return ((LocationTaskServiceOptions)target).getNotificationBody();
            }
            case 2: {
                return ((LocationTaskServiceOptions)target).getKillServiceOnDestroy();
            }
            case 3: {
                return ((LocationTaskServiceOptions)target).getNotificationColor();
            }
            default: {
                // If unknownIndex returns, the caller receives null.
                IndexErrors.unknownIndex(String.valueOf(index));
                return null;
            }
        }
    }

    /**
     * value is cast to String or Boolean to match the index, so a mismatched type throws
     * ClassCastException before any setter runs.
     */
    @Override
    public void __pika$PropertySet(Object target, int index, Object value) {
        switch(index) {
            case 0: {
                ((LocationTaskServiceOptions)target).setNotificationTitle(((String)value));
                return;
            }
            case 1: {
                ((LocationTaskServiceOptions)target).setNotificationBody(((String)value));
                return;
            }
            case 2: {
                ((LocationTaskServiceOptions)target).setKillServiceOnDestroy(((Boolean)value));
                return;
            }
            case 3: {
                ((LocationTaskServiceOptions)target).setNotificationColor(((String)value));
                return;
            }
            default: {
                IndexErrors.unknownIndex(String.valueOf(index));
            }
        }
    }
}

/* Gets and sets a record's property by its index, as the record's descriptor numbers them. */
package unnamed;

public interface PropertyAccessor {
    Object __pika$PropertyGet(Object target, int index);

    void __pika$PropertySet(Object target, int index, Object value);
}

/*
 * The app's merged data-binding mapper, which a Gradle build generates: DataBindingUtil asks it,
 * and it holds the app's mapper with the mappers that one depends on.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.calvenia.vpn.DataBinderMapperImpl());
    }
}

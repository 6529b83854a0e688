package androidx.databinding;

/**
 * What the data-binding compiler would generate into the app: DataBindingUtil creates it and it
 * hands on to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.alvolor.plexiwordandroid.DataBinderMapperImpl());
    }
}

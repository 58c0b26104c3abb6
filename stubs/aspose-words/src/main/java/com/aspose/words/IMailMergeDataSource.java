// Stand-in for Aspose.Words (commercial, not served): the custom mail merge data source interface.
package com.aspose.words;

public interface IMailMergeDataSource {

    String getTableName() throws Exception;

    boolean moveNext() throws Exception;

    boolean getValue(String fieldName, Object[] fieldValue) throws Exception;

    IMailMergeDataSource getChildDataSource(String tableName) throws Exception;
}

/*
 * Fetches the server-side time: getQueryItems sends a single format parameter, and
 * getResultFromData hands the reply to ServerTimestampResponseParser and wraps the number in a
 * ServerTimestamp. The request itself and the busy guard come from Service.
 */
package com.alvolor.sharedlibs.servertimestamp;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.service.QueryItem;
import com.alvolor.sharedlibs.service.QueryResult;
import com.alvolor.sharedlibs.service.Service;

import java.util.ArrayList;

public class ServerTimestampService extends Service<ServerTimestamp> {

    /**
     * Read when execute() builds the query, so set it before calling execute().
     */
    public ServerTimestampFormat format = ServerTimestampFormat.UNIX;

    @NonNull
    @Override
    protected String getPath() {
        return "platform/getServersideTimestamp.php";
    }

    @NonNull
    @Override
    protected ArrayList<QueryItem> getQueryItems() {
        final ArrayList<QueryItem> queryItems = new ArrayList<QueryItem>();
        queryItems.add(new QueryItem("format", format.toString()));
        return queryItems;
    }

    @NonNull
    @Override
    protected QueryResult<ServerTimestamp> getResultFromData(@NonNull byte[] data) throws Throwable {
        final ServerTimestampResponseParser parser = new ServerTimestampResponseParser(data);
        // Any parse or server error thrown here reaches Service, which reports it through onError.
        final long timestamp = parser.getResponse();

        final QueryResult<ServerTimestamp> result = new QueryResult<ServerTimestamp>();
        result.resultObject = new ServerTimestamp(timestamp);

        return result;
    }
}

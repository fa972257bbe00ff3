/*
 * Retrofit service whose methods all take the full URL through @Url. getMovieRepeat and
 * getMovieRetry add fixed key headers that match the keys used in Test. The nested classes are
 * Gson models for the A/B response, read as datas.infos.cfgs.
 */
package com.cs.bd.commerce.util.retrofit.test;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Url;

public interface TestService {

	@GET
	Call<AbResponse> getAbTest(@Url String url);

	@GET
	Call<HttpResult<List<ASubject>>> getMovie(@Url String url);

	@GET
	@Headers("repeat_request_key: https://api.douban.com/v2/movie/repeat")
	Call<HttpResult<List<ASubject>>> getMovieRepeat(@Url String url);

	@GET 
	@Headers("retry_after_net_ok_key: https://api.douban.com/v2/movie/retry")
	Call<HttpResult<List<ASubject>>> getMovieRetry(@Url String url);

	class AbResponse {
		public AbDatas datas;
		public boolean success;
	}

	class AbDatas {
		public AbInfos infos;
	}

	class AbInfos {
		public List<AbCfg> cfgs;
	}

	class AbCfg {
		public int cfg_tb_id;
		public int cfg_id;
		public int plug_ins_update;

		@Override
		public String toString() {
			// Prints the three ids, for example {cfg_tb_id=1, cfg_id=2, plug_ins_update=0}.
			return String.format("{cfg_tb_id=%d, cfg_id=%d, plug_ins_update=%d}", cfg_tb_id,  cfg_id, plug_ins_update);
		}
	}
}

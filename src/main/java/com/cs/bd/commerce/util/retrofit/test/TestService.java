package com.cs.bd.commerce.util.retrofit.test;

import java.util.List;

import retrofit2.b_2;
import retrofit2.q.f;
import retrofit2.q.k;
import retrofit2.q.w;

public interface TestService {

	@f
	b_2<AbResponse> getAbTest(@w String url);

	@f
	b_2<HttpResult<List<ASubject>>> getMovie(@w String url);

	@f
	@k("repeat_request_key: https://api.douban.com/v2/movie/repeat")
	b_2<HttpResult<List<ASubject>>> getMovieRepeat(@w String url);

	/**
	 * The header value has to match the key given to RetryAfterNetOkCtrl.
	 */
	@f 
	@k("retry_after_net_ok_key: https://api.douban.com/v2/movie/retry")
	b_2<HttpResult<List<ASubject>>> getMovieRetry(@w String url);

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
			return String.format("{cfg_tb_id=%d, cfg_id=%d, plug_ins_update=%d}", cfg_tb_id,  cfg_id, plug_ins_update);
		}
	}
}
